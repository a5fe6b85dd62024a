// Stand-in for the theme catalog library's ProductInfo model: only named in listener signatures.
package com.catalog.model;

public class ProductInfo {
}
