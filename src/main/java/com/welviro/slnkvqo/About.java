/*
 * Gives the shared about screen this app's logo drawable resource.
 */
package com.welviro.slnkvqo;

import preferences.AboutActivity;

public class About extends AboutActivity {
    @Override
    protected int getLogoResId() {
        return R.drawable.ic_logo_vqo_foreground;
    }
}
