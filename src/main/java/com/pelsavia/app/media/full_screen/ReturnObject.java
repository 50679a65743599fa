/*
 * Holds a media list and a position; the no-arg constructor leaves an empty list and -1.
 */
package com.pelsavia.app.media.full_screen;

import com.pelsavia.api.models.Media;

import java.util.ArrayList;

public class ReturnObject {
    public ArrayList<Media> pictures = new ArrayList<Media>();
    public int position = -1;

    public ReturnObject() {
    }

    public ReturnObject(ArrayList<Media> medias, int position) {
        this.pictures = medias;
        this.position = position;
    }
}
