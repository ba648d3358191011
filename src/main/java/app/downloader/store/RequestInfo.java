package app.downloader.store;

public class RequestInfo {

    public int id;
    public String url;
    public String dir;
    public String name;
    public Object extras;

    public RequestInfo(int id, String url, String dir, String name) {
        this.id = id;
        this.url = url;
        this.dir = dir;
        this.name = name;
    }
}
