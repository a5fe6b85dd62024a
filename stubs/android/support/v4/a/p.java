// Stand-in for the obfuscated support FragmentManager name: wraps the real android.support.v4.app.FragmentManager.
package android.support.v4.a;

import android.support.v4.app.FragmentManager;

public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }
}
