package com.ralralin.tap.ui;

/**
 * Licence screen: pp's page view showing the licence page instead of the privacy page.
 */
public class eu extends pp {

    @Override
    protected String page() {
        return "/licence.html";
    }
}
