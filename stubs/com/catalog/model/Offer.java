// Stand-in for the theme catalog library's Offer model: only named in listener signatures.
package com.catalog.model;

public class Offer {
}
