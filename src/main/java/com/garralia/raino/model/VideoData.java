/*
 * Holds the metadata of one downloadable video stream. getQuality reads the itag value inside
 * DownloadUrl and calls SetQuality to fill in the extension, width and height, and DescribeVedio
 * turns those three fields into a display label.
 */
package com.garralia.raino.model;

public class VideoData {
    public String VedioTitle;
    public String VedioImage;
    public String HtmlPlayerVersion;
    public String DownloadUrl;
    public boolean RequiresDecryption;
    /**
     * Width and height stay 0 until SetQuality runs, so DescribeVedio shows "0 x 0" for an
     * unmatched URL.
     */
    public int width_vedio = 0;
    public int hight_vedio = 0;
    public long VedioSize;
    public String ext;
    /**
     * "UN" remains only when getQuality finds no matching itag.
     */
    public String Extention = "UN";

    public VideoData() {

    }

    public  String DescribeVedio() {
        // Example: after SetQuality("mp4",1280,720) this returns "mp4 (1280 x 720 HD) ", with a
        // trailing space.
        return String.format("%s (%s) ", Extention,formatSize(width_vedio,hight_vedio));
    }


    private  String formatSize(int wi,int hi) {
        String res = wi+" x "+hi;
        // The HD tag depends on height alone, so 1280 x 720 gets it and 854 x 480 does not.
        if(hi >= 720)
            res+=" HD";
        return res;
    }

    /**
     * The tests run in the written order and the first substring match wins. DownloadUrl must be
     * non-null, or contains throws a NullPointerException. On no match this returns false and
     * leaves the fields unchanged.
     */
    public  Boolean getQuality() {
        boolean find = true;
        if(DownloadUrl.contains("itag=500"))
            SetQuality("flv",320,240);
        else if(DownloadUrl.contains("itag=600"))
            SetQuality("flv",480,360);
        else if(DownloadUrl.contains("itag=17"))
            if(DownloadUrl.contains("itag=139")||DownloadUrl.contains("itag=140")
                    ||DownloadUrl.contains("itag=141")||DownloadUrl.contains("itag=142"))
                SetQuality("Mp3",176,144);
            else
                SetQuality("3gp",176,144);
        else if(DownloadUrl.contains("itag=18"))
            SetQuality("mp4",480,360);
        else if(DownloadUrl.contains("itag=22"))
            SetQuality("mp4",1280,720);
        else if(DownloadUrl.contains("itag=34"))
            SetQuality("flv",400,226);
        else if(DownloadUrl.contains("itag=35"))
            SetQuality("flv",640,380);
        else if(DownloadUrl.contains("itag=36"))
            SetQuality("3gp",320,240);
        else if(DownloadUrl.contains("itag=37"))
            SetQuality("mp4",1920,1080);
        else if(DownloadUrl.contains("itag=38"))
            SetQuality("mp4",2048,1080);
        else if(DownloadUrl.contains("itag=43"))
            SetQuality("webm",480,360);
        else if(DownloadUrl.contains("itag=140"))
            SetQuality("Mp3",720,720);
        else if(DownloadUrl.contains("itag=45"))
            SetQuality("webm",1280,720);
        else if(DownloadUrl.contains("itag=46"))
            SetQuality("webm",1920,1080);
        else if(DownloadUrl.contains("itag=82"))
            SetQuality("mp4",640,360);
        else if(DownloadUrl.contains("itag=139"))
            SetQuality("m4a",640,360);
        else if(DownloadUrl.contains("itag=140"))
            SetQuality("mp4",854,480);
        else if(DownloadUrl.contains("itag=84"))
            SetQuality("mp4",1280,720);
        else if(DownloadUrl.contains("itag=1089"))
            SetQuality("mp4",1920,1080);
        else
            find = false;


        return find;
    }


    /**
     * Overwrites all three fields together.
     */
    public void  SetQuality(String extentio,int wi,int hi) {
        Extention = extentio;
        width_vedio = wi;
        hight_vedio = hi;
    }
}
