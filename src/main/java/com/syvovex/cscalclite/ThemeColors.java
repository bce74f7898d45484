package com.syvovex.cscalclite;

/**
 * The theme cards' images, one per theme index that LiteActivity.applyTheme reads: index 0 is the
 * keypad layout's own look, 1 to 4 the typed arrays' entries, 5 their entry 0.
 */
public class ThemeColors {

    public static int themeCount = 6;

    private int[] colors = {R.drawable.theme0, R.drawable.theme1, R.drawable.theme2,
            R.drawable.theme3, R.drawable.theme4, R.drawable.theme5};

    public int[] getColors() { return colors; }
}
