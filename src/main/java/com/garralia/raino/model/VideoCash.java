/*
 * Holds seven text fields describing one cached video. Each field has a setter, but only name can
 * be read back. Nothing here checks values, so any field may stay null.
 */
package com.garralia.raino.model;

public class VideoCash {
    private String name;
    private String path;
    private String url;
    private String state;
    private String videoId;
    private String data;
    /**
     * The bitmap is held as text, not as an image.
     */
    private String bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }
}
