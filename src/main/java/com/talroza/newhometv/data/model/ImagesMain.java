/*
 * Holds background and logo strings and a slider list; with no setters or constructor, fields stay
 * null unless filled reflectively.
 */
package com.talroza.newhometv.data.model;

import java.util.List;

public class ImagesMain {
    String background;
    String logo;
    List<String> sliders;

    public String getBackground() {
        return background;
    }

    public String getLogo() {
        return logo;
    }

    public List<String> getSliders() {
        return sliders;
    }
}
