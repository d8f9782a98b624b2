/*
 * Builds a project from a web page. It downloads the HTML with Jsoup, drops scripts, blanks
 * outbound links, fetches images and stylesheets into a resources folder and writes the edited
 * page as a UTF-8 HTML file in the project folder. obtainInputFile overrides the base builder's
 * hook and is the only place doc and resourceDir are set. The helper methods and the inner
 * downloader read that shared state. processHtml must run before downloadResources, which rewrites
 * each src or href to a local file and fetches the files on a pool of ten threads.
 */
package com.beldetia.chemcurator.project.webpage;

import com.beldetia.chemcurator.project.AbstractProjectBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebPageProjectBuilder extends AbstractProjectBuilder {

    private static final Logger logger = Logger.getLogger(WebPageProjectBuilder.class.getName());
    /**
     * Sent both with the Jsoup page request and with every resource request.
     */
    private static final String USER_AGENT = "BeldeTiaPatentDownloader";

    private final String url;
    private File resourceDir;
    private Document doc;

    /**
     * The constructor is private, so this is the only way in; start comes from the base builder.
     */
    public static void build(String url, String projectFolder) {
        new WebPageProjectBuilder(url, new File(projectFolder)).start();
    }

    private WebPageProjectBuilder(String url, File projectFolder) {
        super(url, projectFolder);
        this.url = url;
    }

    @Override
    protected File obtainInputFile() throws IOException {
        progressMonitor.setDisplayName(String.format("Downloading document (%s)", url));
        File projectFolder = getProjectFolder();
        // The HTML file is named after its folder, e.g. folder "proj" gives "proj/proj.html", next
        // to "proj/resources".
        File targetFile = new File(projectFolder, String.format("%s.html", projectFolder.getName()));
        try {
            doc = Jsoup.connect(url).userAgent(USER_AGENT).get();
            // This must be set before downloadResources runs, because each ResourceDownloader
            // builds its target path from it.
            resourceDir = new File(projectFolder, "resources");
            processHtml();
            downloadResources();
            FileUtils.writeStringToFile(targetFile, doc.outerHtml(), Charset.forName("UTF-8"));
            return targetFile;
        } catch (IOException e) {
            // Every IOException, including Jsoup's HTTP status errors and an interrupted download
            // wait, reaches the caller wrapped under this one message.
            throw new IOException("Download failed.", e);
        }
    }

    // Process method must be called before resource download.
    private void processHtml() {
        addContentTypeTag();
        // Removing scripts before the download step means script src attributes are never fetched.
        removeUnusedElements();
        removeLinks();
    }

    private void addContentTypeTag() {
        Elements title = doc.select("title");
        // The tag goes before each title element, so a page without a title gets no charset tag.
        title.before("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
    }

    private void removeUnusedElements() {
        doc.select("script").remove();
    }

    private void removeLinks() {
        Elements links = doc.select("a");
        for (Element link : links) {
            // Only in-page anchors keep their target. An a element with no href also gets an empty
            // one, because its missing attribute reads as "" and that doesn't start with "#".
            if (!link.attr("href").startsWith("#")) {
                link.attr("href", "");
            }
        }
    }

    private void downloadResources() throws IOException {
        // A new pool is made for each call and shut down below, so no thread outlives one page.
        ExecutorService executorService = getExecutorService();
        FileUtils.forceMkdir(resourceDir);
        // Process elements with a src attribute.
        Elements elements = doc.getElementsByAttribute("src");
        // Each matching element gets its own downloader with a new random name, so a URL used
        // twice is fetched twice into two files.
        for (Element element : elements) {
            // "abs:src" resolves the attribute against the page URL. Jsoup returns "" when it
            // cannot resolve it. Only http(s) addresses are downloaded; other values, such as
            // inline "data:" images, are kept as they are.
            String resourceUrl = element.attr("abs:src");
            if (!resourceUrl.startsWith("http")) {
                continue;
            }
            ResourceDownloader downloader = new ResourceDownloader(resourceUrl);
            // The attribute is rewritten as soon as the task is queued, so the page points at the
            // local file even if that download later fails.
            element.attr("src", downloader.getResourceRelativeLocation());
            executorService.submit(downloader);
        }
        // Process stylesheets.
        elements = doc.getElementsByAttributeValue("rel", "stylesheet");
        for (Element element : elements) {
            // Stylesheet links carry the address in href, not src, so they are resolved and
            // rewritten through that attribute.
            String resourceUrl = element.attr("abs:href");
            if (!resourceUrl.startsWith("http")) {
                continue;
            }
            ResourceDownloader downloader = new ResourceDownloader(resourceUrl);
            element.attr("href", downloader.getResourceRelativeLocation());
            executorService.submit(downloader);
        }

        // shutdown lets queued tasks finish. If five minutes pass first, awaitTermination returns
        // false, and the method returns normally while downloads may still run.
        executorService.shutdown();
        try {
            executorService.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupt stops the downloads, keeps the thread's interrupt status and fails the
            // build, so no page is written with missing resources.
            logger.log(Level.SEVERE, e.getMessage(), e);
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(e.getMessage());
        }
    }

    private class ResourceDownloader implements Runnable {

        /**
         * Random file inside resourceDir; its name is also what the page refers to.
         */
        final File targetFile;
        final String urlString;

        private ResourceDownloader(String urlString) {
            // The name is a bare UUID with no extension, so names never collide and saved files
            // carry no type suffix.
            String fileName = UUID.randomUUID().toString();
            this.urlString = urlString;
            this.targetFile = new File(resourceDir, fileName);
        }

        @Override
        public void run() {
            HttpUriRequest request = new HttpGet(urlString);
            request.setHeader(new BasicHeader("user-agent", USER_AGENT));
            // Every resource gets its own client, closed with the response and file when the block
            // ends.
            try (
                CloseableHttpClient httpClient = HttpClients.createDefault();
                CloseableHttpResponse response = httpClient.execute(request);
                OutputStream os = new FileOutputStream(targetFile)) {
                // The file is already open here, so a status other than 200 leaves an empty file
                // in place.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    IOUtils.copyLarge(content, os);
                }
                // This line is logged whether or not the body was copied.
                logger.log(Level.FINEST, "Resource download to location: {0}", getResourceRelativeLocation());
            } catch (IOException e) {
                // A failure is only logged; the build goes on and the page keeps pointing at the
                // missing or partial file.
                logger.log(Level.WARNING, "Failed to copy a resource.", e);
            }
        }

        public String getResourceRelativeLocation() {
            // The path is relative to the HTML file, which sits beside the resources folder in the
            // project folder.
            return "resources/" + targetFile.getName();
        }
    }

    private static ExecutorService getExecutorService() {
        // Ten fixed threads with an unbounded queue, so every submit is accepted and up to ten
        // downloads run at once.
        return new ThreadPoolExecutor(10, 10, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
