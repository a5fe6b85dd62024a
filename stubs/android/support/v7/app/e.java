// Stand-in for the obfuscated AppCompat activity name: hands on to the real android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.support.v4.a.p;

public class e extends AppCompatActivity {

    /** getSupportFragmentManager */
    public p e() {
        return new p(getSupportFragmentManager());
    }
}
