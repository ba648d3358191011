package app.downloader.request;

public class FileRequest {

    public String url;
    public String dir;
    public String name;

    public FileRequest(String url, String dir, String name) {
        this.url = url;
        this.dir = dir;
        this.name = name;
    }
}
