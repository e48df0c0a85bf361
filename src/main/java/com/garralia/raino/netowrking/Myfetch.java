/*
 * Turns a video id or page URL into a list of VideoData download entries for one of several hosts
 * and hands it to an extractorlistener. GenreteVedioUrls starts a GenrateUrlThread whose
 * doInBackground picks a builder by a kind code (V, D, M, Add or Y). Each builder fetches pages
 * with DownloadPage and pulls titles, images and stream URLs out of HTML, JSON or query strings
 * into VideoData entries. The finished list reaches OnThreadResult together with the VideoCash
 * given to the constructor. The builders reuse the instance fields req and videos as scratch
 * state, so calls running at once on one instance share that state.
 */
package com.garralia.raino.netowrking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.garralia.raino.model.VideoCash;
import com.garralia.raino.model.VideoData;
import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfetch {

    /**
     * Handed to each GenrateUrlThread, which stores it in act.
     */
    private Context context;

    /**
     * Callback for a fetch. GenrateUrlThread calls OnThreadResult on its worker thread, and only
     * when the builder returned a non-null list.
     */
    public interface extractorlistener {
        public void OnThreadResult(List<VideoData> report, VideoCash vd);

        public boolean OnStartThread(int length);

    }



    private extractorlistener listen;
    /**
     * req holds the entry being filled. Each builder assigns a new VideoData to it before setting
     * fields, so an entry already added to a list is not written again.
     */
    private VideoData req, reqq;
    public List<VideoData> videos;
    public int valid;

    private VideoCash vd;

    /**
     * vd is stored as given and passed back with every result.
     */
    public Myfetch(Context con, VideoCash vd, final extractorlistener lis) {
        listen = lis;
        context = con;
        this.vd = vd;

    }

    /**
     * Returns the body of a GET on url as one string. It returns an empty string when the status
     * is not 200, when there is no entity, or when any exception is thrown, so callers cannot tell
     * a failed request from an empty page. A new DefaultHttpClient is made on each call.
     */
    public String DownloadPage(String url) {
        String page = "";
        //make a request to url and retrive stream
        HttpGet request = new HttpGet(url);
        // Every request from this method carries this fixed User-Agent. DownloadPageipad differs
        // from this method only in the header it sends.
        request.setHeader(HTTP.USER_AGENT, ".NET Framework/2.0");
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpClient.execute(request);
            Log.d("Name", url);
            Log.d("Name", String.valueOf(response.getStatusLine().getStatusCode()));

            //the response is ok continue process it
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                //make sure we got strean
                if (entity != null) {
                    //start process stream
                    InputStream instream = entity.getContent();
                    page = convertToString(instream);
                    instream.close();
                }
            }
        } catch (Exception ex) {
        }
        return page;
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped: lines "a" and "b" give "ab".
     */
    public String convertToString(InputStream is) {

        BufferedReader reader = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A body cut off part way counts as no page, as DownloadPage returns for a failure.
            return "";
        }

        return sb.toString();
    }

    /**
     * Fetches the embed page for id and parses the object passed to dmp.create into a JSONObject.
     * If that text is not valid JSON, an empty JSONObject is returned and the callers' lookups
     * then throw JSONException.
     */
    private JSONObject LoadJson(String id) {

        JSONObject json = new JSONObject();

        String source = DownloadPage("http://www.dailymotion.com/embed/video/" + id);

        // Group 1 runs from the first { after the first argument up to the first }); that follows.
        // For playerV5 = dmp.create(el, {"a":{"b":1}}); it captures {"a":{"b":1}}.
        Pattern RE_JSON = Pattern.compile("playerV5\\s*=\\s*dmp\\.create\\([^,]+?,\\s*(\\{.+?\\})\\);");
        Matcher m = RE_JSON.matcher(source);
        m.find();
        String data = m.group(1);

        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Builds three entries from one page: the mp4, flv and html5 URLs taken from the page's
     * variables. Each entry gets the same title, the same image and a height of 360. Entries are
     * added even when a marker is not found; DownloadUrl then holds whatever utlis.GetTextbetween
     * returned.
     */
    public List<VideoData> GenrateDataItemaddanime(String url) {
        List<VideoData> videos = new ArrayList<VideoData>();
        String page = DownloadPage(url);
        // The markers carry the page's exact spacing, such as three spaces after flv, so any
        // change in that spacing stops a match.
        String flv = utlis.GetTextbetween(page, "var flv   = '", "'");
        String mp4 = utlis.GetTextbetween(page, "var mp4   = '", "'");
        String html5 = utlis.GetTextbetween(page, "var html5 = '", "'");
        String image = utlis.GetTextbetween(page, "var image = \"", "\"");
        String title = utlis.GetTextbetween(page, "var video_title = \"", "\"");

        req = new VideoData();
        req.VedioTitle = title;
        req.VedioImage = image;
        req.Extention = "mp4";
        req.hight_vedio = 360;
        req.DownloadUrl = mp4;
        videos.add(req);

        req = new VideoData();
        req.VedioTitle = title;
        req.VedioImage = image;
        req.Extention = "flv";
        req.hight_vedio = 360;
        req.DownloadUrl = flv;
        videos.add(req);

        req = new VideoData();
        req.VedioTitle = title;
        req.VedioImage = image;
        req.Extention = "mp4";
        req.hight_vedio = 360;
        req.DownloadUrl = html5;
        videos.add(req);
        return videos;

    }

    /**
     * Reads the URL lists under metadata.qualities and adds one entry for each of the keys 380,
     * 720, 240, 480 and 1080, in that order. An entry is added only when the first URL of its key
     * is present and is not the text "null". A missing metadata title or poster_url makes every
     * block throw, which gives an empty list.
     */
    public List<VideoData> GenrateDataItemdaily(String id) {

        List<VideoData> videos = new ArrayList<VideoData>();
        String url = null;
        JSONObject json = LoadJson(id);

        try {
            req = new VideoData();
            req.VedioTitle = json.getJSONObject("metadata").getString("title");
            req.VedioImage = json.getJSONObject("metadata").getString("poster_url");
            req.Extention = "mp4";
            req.ext = "mp4";

            try {
                // A missing 380 key is caught right here, so the 720 lookup still runs.
                url = json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("380").getJSONObject(0).getString("url");
                req.hight_vedio = 360;
                req.SetQuality("Mp4", 480, 360);
                req.DownloadUrl = url;
                // Reading a JSON null with getString gives the text "null", which this comparison
                // filters out.
                if (!url.equals("null")) {
                    videos.add(req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            req = new VideoData();
            req.VedioTitle = json.getJSONObject("metadata").getString("title");
            req.VedioImage = json.getJSONObject("metadata").getString("poster_url");
            req.Extention = "mp4";
            req.ext = "mp4";

            try {
                url = json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("720").getJSONObject(0).getString("url");
                req.hight_vedio = 720;
                req.DownloadUrl = url;
                req.SetQuality("Mp4", 1280, 720);

                if (!url.equals("null")) {
                    videos.add(req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            req = new VideoData();
            req.VedioTitle = json.getJSONObject("metadata").getString("title");
            req.VedioImage = json.getJSONObject("metadata").getString("poster_url");
            req.Extention = "mp4";
            req.ext = "mp4";

            json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240");

            // This lookup has no try of its own, unlike 380 and 720. A missing 240 key therefore
            // jumps to the outer catch, but the 480 and 1080 blocks below still run.
            url = json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("240").getJSONObject(0).getString("url");
            req.hight_vedio = 240;
            req.SetQuality("Mp4", 400, 240);
            req.DownloadUrl = url;
            if (!url.equals("null")) {
                videos.add(req);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            req = new VideoData();
            req.VedioTitle = json.getJSONObject("metadata").getString("title");
            req.VedioImage = json.getJSONObject("metadata").getString("poster_url");
            req.Extention = "mp4";
            req.ext = "mp4";

            url = json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("480").getJSONObject(0).getString("url");
            req.hight_vedio = 360;
            req.SetQuality("Mp4", 800, 480);
            req.DownloadUrl = url;
            if (!url.equals("null")) {
                videos.add(req);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            req = new VideoData();
            req.VedioTitle = json.getJSONObject("metadata").getString("title");
            req.VedioImage = json.getJSONObject("metadata").getString("poster_url");
            req.Extention = "mp4";

            url = json.getJSONObject("metadata").getJSONObject("qualities").getJSONArray("1080").getJSONObject(0).getString("url");
            req.hight_vedio = 360;
            req.SetQuality("Mp4", 1900, 1080);
            req.DownloadUrl = url;
            if (!url.equals("null")) {
                videos.add(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videos;

    }

    /**
     * Reads two documents for the id. The player config JSON gives the stream URLs under
     * request.files.h264, and an XML feed gives the title and medium thumbnail, cut out with
     * utlis.GetTextbetween. Entries for sd (360), hd (720) and mobile (240) are added in that
     * order for each key present. A missing sd or hd is caught on its own, while a missing mobile
     * ends at the outer catch after the earlier entries were added. URLs are not checked for the
     * text "null" here.
     */
    public List<VideoData> GenrateDataItemvimio(String id) {
        List<VideoData> videos = new ArrayList<VideoData>();
        String apiUrl = "https://player.vimeo.com/video/" + id + "/config";
        String source = DownloadPage(apiUrl);
        JSONObject json = new JSONObject();
        String url = null;

        try {
            // If the config is not valid JSON, json stays empty and the lookups below throw
            // JSONException, so no entry is added.
            json = new JSONObject(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The XML is fetched even when the config failed to parse. All three entries read the
            // same title and image from it.
            source = DownloadPage("http://vimeo.com/api/v2/video/" + id + ".xml");
            req = new VideoData();
            req.VedioTitle = utlis.GetTextbetween(source, "<title>", "</title>");
            req.VedioImage = utlis.GetTextbetween(source, "<thumbnail_medium>", "</thumbnail_medium>");
            req.Extention = "mp4";
            req.ext = "mp4";
            try {
                url = json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("sd").getString("url");
                req.hight_vedio = 360;
                req.SetQuality("Mp4", 480, 360);
                req.DownloadUrl = url;
                videos.add(req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            req = new VideoData();
            req.VedioTitle = utlis.GetTextbetween(source, "<title>", "</title>");
            req.VedioImage = utlis.GetTextbetween(source, "<thumbnail_medium>", "</thumbnail_medium>");
            req.Extention = "mp4";
            req.ext = "mp4";
            try {
                url = json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("hd").getString("url");
                req.hight_vedio = 720;
                req.DownloadUrl = url;
                req.SetQuality("Mp4", 1280, 720);
                videos.add(req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            req = new VideoData();
            req.VedioTitle = utlis.GetTextbetween(source, "<title>", "</title>");
            req.VedioImage = utlis.GetTextbetween(source, "<thumbnail_medium>", "</thumbnail_medium>");
            req.Extention = "mp4";
            req.ext = "mp4";
            url = json.getJSONObject("request").getJSONObject("files").getJSONObject("h264").getJSONObject("mobile").getString("url");
            req.hight_vedio = 240;
            req.SetQuality("Mp4", 400, 240);
            req.DownloadUrl = url;
            videos.add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;

    }

    /**
     * Decodes the flashvars attribute of the page and pairs each mediaURL match with the __gda__
     * value at the same position. Because of the && in the loop condition, the pairing stops at
     * the shorter of the two sequences.
     */
    public List<VideoData> GenrateDataItemvimioM(String url) {
        List<VideoData> videos = new ArrayList<VideoData>();

        String source = DownloadPage(url);
        String html = utlis.GetTextbetween(source, "flashvars\" value=", "/>");
        // The one-argument decode uses the platform default charset and turns + into a space.
        String flashvars = URLDecoder.decode(html);
        Pattern re = Pattern.compile("\"mediaURL\":\"(.+?)\"");
        Pattern regex = Pattern.compile("\"__gda__\",\"value\":\"(.+?)\"");
        Matcher mediaMatcher = re.matcher(flashvars);
        Matcher gdaMatcher = regex.matcher(flashvars);
        int step = 1;

        while (mediaMatcher.find() && gdaMatcher.find()) {
            req = new VideoData();
            req.VedioTitle = utlis.GetTextbetween(source, "<meta property=\"og:title\" content=\"", "\"/>");
            req.VedioImage = utlis.GetTextbetween(source, "<meta property=\"og:image\" content=\"", "?");
            req.Extention = "mp4";
            req.ext = "mp4";
            // Heights grow by 360 per match: the first entry gets 360, the second 720 and the
            // third 1080. The width passed to SetQuality stays 480 for every entry.
            req.hight_vedio = 360 * step;
            req.SetQuality("Mp4", 480, 360 * step);
            step = step + 1;
            req.DownloadUrl = String.format("%s?__gda__=%s", mediaMatcher.group(1).replace("\\/", "/"), gdaMatcher.group(1));
            videos.add(req);
        }


        return videos;

    }

    /**
     * Returns at once; the list arrives later through the listener, on the new thread. kind picks
     * the builder as in GenrateUrlThread.doInBackground, and idOrPage is passed to it unchanged.
     */
    public void GenreteVedioUrls(String idOrPage, String kind) {
        new GenrateUrlThread(context, idOrPage, kind).start();
    }

    /**
     * Splits on & and then on =, keeping only parts that split into exactly a key and a value;
     * values stay URL-encoded. For "a=1&b&c=x=y&d=&a=2" the result is {a=2}. Here b has no =,
     * c=x=y splits into three parts, d= loses its empty value to split, and the later a replaces
     * the earlier one.
     */
    public Map<String, String> parseQueryString(String qs) {
        Map<String, String> result = new HashMap<String, String>();
        String[] cmps = qs.split("&");
        for (int i = 0; i < cmps.length; i++) {
            String[] pair = cmps[i].split("=");
            if (pair.length == 2) {
                String key = pair[0];
                String value = pair[1];
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Takes the text after the first ?video_id= (10 characters) and passes it to
     * utlis.GetTextbetween with an empty start marker and & as the end. If the marker is missing,
     * indexOf gives -1, so substring starts at 9 and only cuts the first nine characters of url.
     */
    public String GetId(String url) {
        String BaseUrl = url.substring(url.indexOf("?video_id=") + 10);
        BaseUrl = utlis.GetTextbetween(BaseUrl, "", "&");
        return BaseUrl;
    }

    public String DownloadPageipad(String url) {
        String page = "";
        //make a request to url and retrive stream
        HttpGet request = new HttpGet(url);
        request.setHeader(HTTP.USER_AGENT, "Mozilla/5.0 (iPad; CPU iPad OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpClient.execute(request);
            Log.d("Name", url);
            Log.d("Name", String.valueOf(response.getStatusLine().getStatusCode()));

            //the response is ok continue process it
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                //make sure we got strean
                if (entity != null) {
                    //start process stream
                    InputStream instream = entity.getContent();
                    page = convertToString(instream);
                    instream.close();
                }
            }
        } catch (Exception ex) {
        }
        return page;
    }

    /**
     * The id comes from GetId, so url must contain ?video_id= to yield the right thumbnail.
     */
    public String GetImageLocation(String url) {
        return String.format("http://i3.ytimg.com/vi/%s/default.jpg", GetId(url));
    }

    /**
     * Stores the full list from DownloadWebPagef in videos and sets every entry's image to the
     * thumbnail URL. It keeps, in their original order, the entries whose getQuality() is true.
     * The image is set on the shared objects, so the entries in videos change too.
     */
    public List<VideoData> GenrateItems(String id) {
        String url = "http://www.youtube.com/get_video_info?video_id=";
        url = url + id;
        videos = DownloadWebPagef(url);
        String VedioImage1 = GetImageLocation(url);
        reqq = null;

        List<VideoData> qualities = new ArrayList<VideoData>();

        for (int i = 0; i < videos.size(); i++) {

            req = videos.get(i);

            req.VedioImage = VedioImage1;
            if (req.getQuality()) {
                qualities.add(req);
            }
        }

        // This drops the last entry that passed getQuality(). If no entry passed, the empty list
        // is returned as it is.
        if (!qualities.isEmpty())
            qualities.remove(qualities.size() - 1);
        return qualities;

    }


    /**
     * Passes the request, title and length to resolver.DownloadWebPagefex and returns its list as
     * it comes.
     */
    public List<VideoData> DownloadWebPagefex(String url, String tit, String len) {
        return resolver.DownloadWebPagefex(url, tit, len);
    }

    /**
     * Parses a query-string response into entries, in this order: the plain stream map (or one
     * hlsvp entry when there is no map), every adaptive format, then one manifest entry. A reason
     * key sends the request to the retry or resolver path instead. Any exception, such as a
     * missing key reaching URLDecoder.decode as null, is caught, and the entries built so far are
     * returned.
     */
    public List<VideoData> DownloadWebPagef(String url) {
        List<VideoData> videos = new ArrayList<VideoData>();
        try {
            Map<String, String> video_info;
            String[] videoURLs;

            //download video
            String videoInfo = DownloadPage(url);
            //decode video URLs
            video_info = parseQueryString(videoInfo);
            if (video_info.get("reason") != null) {
                String reason = video_info.get("reason");
                String tit = "";
                String len = "0";

                // Any reason other than "restricted" retries once with extra detail-page
                // parameters. A restricted video, or a repeated reason, goes to the external
                // resolver with the title and length when they are present.
                if (!reason.contains("restricted") && !url.contains("&el=detailpage")) {
                    return DownloadWebPagef(url + "&el=detailpage&ps=default&eurl=&gl=US&hl=en");
                } else {
                    if (video_info.get("title") != null) {
                        tit = (URLDecoder.decode(video_info.get("title")));
                        len = video_info.get("length_seconds");
                    }
                }
                return DownloadWebPagefex(url, tit, len);
            } else {
                String urls = video_info.get("url_encoded_fmt_stream_map");
                if (urls == null) {
                    urls = video_info.get("hlsvp");
                    urls = URLDecoder.decode(urls);
                    String title = URLDecoder.decode(video_info.get("title"));
                    VideoData req = new VideoData();
                    req.VedioTitle = title;
                    req.DownloadUrl = urls;
                    videos.add(req);
                } else {
                    // The whole map is decoded once before splitting on commas, and each field is
                    // decoded again below, so values are decoded twice in total.
                    videoURLs = URLDecoder.decode(urls).split(",");
                    String Url = "";
                    String head = "";
                    for (String vURL : videoURLs) {
                        String sURL = vURL;
                        Map<String, String> video = parseQueryString(sURL);
                        String type = URLDecoder.decode(video.get("type"));
                        sURL = URLDecoder.decode(video.get("url"));
                        if (head.equals("")) {
                            head = utlis.GetTextbetween(sURL, "", "?");
                        }
                        // A URL that already carries signature is kept as it is; otherwise sig is
                        // appended as signature. A stream with neither ends the whole parse
                        // through the resolver, and the entries built so far are discarded.
                        if (!sURL.contains("signature")) {
                            if (video.get("sig") != null) {
                                sURL = sURL + "&signature=" + URLDecoder.decode(video.get("sig"));
                            } else {
                                return DownloadWebPagefex(url, (URLDecoder.decode(video_info.get("title"))), (video_info.get("length_seconds")));
                            }
                        }
                        Url = sURL;
                        sURL = sURL + "&type=" + type;
                        String title = URLDecoder.decode(video_info.get("title"));
                        sURL = sURL + "&title=" + title;
                        String kf = video.get("quality") + " - " + type.split(";")[0].split("/")[1];

                        VideoData req = new VideoData();
                        req.VedioTitle = title;
                        req.DownloadUrl = Url;
                        videos.add(req);

                    }

                }

                //download video URLs
                urls = video_info.get("adaptive_fmts");
                // Unlike the loop above, a stream without sig is added with its URL unchanged
                // instead of going to the resolver.
                videoURLs = URLDecoder.decode(urls).split(",");
                for (String vURL : videoURLs) {
                    String sURL = vURL;
                    Map<String, String> video = parseQueryString(sURL);
                    String type = URLDecoder.decode(video.get("type"));
                    sURL = URLDecoder.decode(video.get("url"));

                    if (video.get("sig") != null) {
                        sURL = sURL + "&signature=" + URLDecoder.decode(video.get("sig"));
                    }

                    String Url = sURL;
                    sURL = sURL + "&type=" + type;
                    String title = URLDecoder.decode(video_info.get("title"));
                    sURL = sURL + "&title=" + title;
                    String kf = video.get("quality") + " - " + type.split(";")[0].split("/")[1];
                    VideoData req = new VideoData();
                    req.VedioTitle = title;
                    req.DownloadUrl = Url;

                    if (Url.contains("itag=137")) {
                    }

                    if (Url.contains("itag=135")) {
                    }


                    videos.add(req);

                }
                // The dashmpd value is decoded, its first prefix stripped, then decoded again with
                // the second prefix stripped. This leaves path segments that the loop below
                // rewrites as a query.
                urls = video_info.get("dashmpd");

                urls = URLDecoder.decode(urls);
                urls = urls.replace("http://manifest.googlevideo.com/api/manifest/dash/source/youtube/", "");
                urls = URLDecoder.decode(urls);
                urls = urls.replace("http://manifest.googlevideo.com/api/manifest/dash/", "");
                // path segments alternate between key and value
                boolean atValue = false;
                String query = "";
                // The remainder sparams/ip/expire/123 becomes the query sparams=ip&expire=123&. An
                // odd number of segments ends the query with a bare key=.
                videoURLs = urls.split("/");
                for (String vURL : videoURLs) {
                    if (atValue == false) {
                        vURL += "=";
                        query += vURL;
                        atValue = true;
                    } else {
                        vURL += "&";
                        query += vURL;
                        atValue = false;
                    }
                }

                // The rebuilt URL keeps the trailing & from the loop. The entry is marked with the
                // extension manifest so it can be told apart from stream entries.
                String Url = "http://manifest.googlevideo.com/api/manifest/dash";
                String title = URLDecoder.decode(video_info.get("title"));
                Url = Url + "?" + query;
                VideoData req = new VideoData();
                req.VedioTitle = title;
                req.Extention = "manifest";
                req.DownloadUrl = Url;
                videos.add(req);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return videos;
    }


    /**
     * Dispatches on the same kind codes as GenrateUrlThread but through AsyncTask. onPostExecute
     * therefore runs on the UI thread and calls the listener there without a Looper.
     */
    private class GenrateUrlTask extends AsyncTask<String, Long, List<VideoData>> {
        Context act = null;
        private String err;

        GenrateUrlTask(Context active) {
            act = active;
        }

        @Override
        protected List<VideoData> doInBackground(String... url) {

            Log.d("Name", "Download...." + url[0]);
            try {
                // url[0] is the id or page and url[1] is the kind code, compared case-sensitively.
                // A call with fewer than two strings throws ArrayIndexOutOfBoundsException, which
                // is caught below and yields null.
                if (url[1].equals("V")) {
                    return GenrateDataItemvimio(url[0]);
                }
                if (url[1].equals("D")) {
                    return GenrateDataItemdaily(url[0]);
                }
                if (url[1].equals("M")) {
                    return GenrateDataItemvimioM(url[0]);
                }
                if (url[1].equals("Add")) {
                    return GenrateDataItemaddanime(url[0]);
                }
                ///youtub
                if (url[1].equals("Y")) {
                    return GenrateItems(url[0]);
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
                err = ex.toString();
                return null;
            }
            // An unknown kind returns the shared field videos, which only GenrateItems assigns, so
            // it may be null or left over from an earlier call.
            return videos;
        }

        @Override
        protected void onPostExecute(List<VideoData> result) {
            // A null result from a failed build is dropped, so the listener hears nothing for that
            // fetch.
            if (result != null) {
                listen.OnThreadResult(result, vd);
            }
        }

        int getValidUrl(List<VideoData> gr) {
            return valid;
        }

        @Override
        protected void onPreExecute() {
            // before start working
            Log.d("Names", "Started");
        }

        @Override
        protected void onProgressUpdate(Long... progress) {

        }

        /**
         * publishProgress hands the value to onProgressUpdate on the UI thread, which does nothing
         * with it here.
         */
        public void doProgress(Long value) {
            publishProgress(value);
        }
    }

    /**
     * Runs the build on a plain Thread. urls holds the id or page and then the kind code, as
     * GenreteVedioUrls passes them.
     */
    class GenrateUrlThread extends Thread {
        Context act = null;
        private String err;
        private final String[] urls;

        GenrateUrlThread(Context active, String... url) {
            act = active;
            this.urls = url;
        }

        @Override
        public void run() {
            // The listener runs on this worker thread, not the UI thread, so onPostExecute
            // prepares a Looper first; Looper.loop() then runs what the listener posted to it and
            // ends the thread.
            onPostExecute(doInBackground(urls));
        }

        /**
         * Uses the same dispatch as GenrateUrlTask: an exception in a builder is logged, stored in
         * err and turned into null.
         */
        protected List<VideoData> doInBackground(String... url) {

            Log.d("Name", "Download...." + url[0]);

            try {
                if (url[1].equals("V")) {
                    return GenrateDataItemvimio(url[0]);
                }
                if (url[1].equals("D")) {

                    return GenrateDataItemdaily(url[0]);
                }
                if (url[1].equals("M")) {
                    return GenrateDataItemvimioM(url[0]);
                }
                if (url[1].equals("Add")) {
                    return GenrateDataItemaddanime(url[0]);
                }
                ///youtub
                if (url[1].equals("Y")) {
                    return GenrateItems(url[0]);
                }

            } catch (Exception ex) {
                Log.d("Error", ex.toString());
                err = ex.toString();
                return null;
            }
            // An unknown kind returns the shared field videos, which may be null or stale.
            return videos;
        }

        /**
         * Called on the worker thread. Looper.prepare() throws if the thread already has a Looper,
         * so this must run at most once per thread.
         */
        protected void onPostExecute(List<VideoData> result) {
            Looper.prepare();
            if (result != null) {
                listen.OnThreadResult(result, vd);
            }
            // The looper is quit safely first, so loop() returns once the messages already due
            // have run.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        int getValidUrl(List<VideoData> gr) {
            return valid;
        }

        protected void onPreExecute() {
            // before start working
            Log.d("Names", "Started");
        }

        protected void onProgressUpdate(Long... progress) {

        }


        public void doProgress(Long value) {

        }
    }

}
