/*
 * Talks HTTP to a project sharing server. Constructing an instance checks the URL syntax, confirms
 * through /version that the server reports the expected product name and API version, and then
 * logs in with a form post carrying a CSRF token scraped from the login page. The single default
 * HttpClient keeps the session cookie, so later calls run as the logged-in user. Mutating requests
 * (POST, PUT) each fetch a fresh token and send it as a header. Every call requires an exact
 * status code and parses ProjectMetadata JSON, and I/O failures become WrappedException, whose
 * message names the server URL.
 */
package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

final class ProjectSharingClient {

    /**
     * Both constants must equal exactly the product and apiVersion fields returned by /version,
     * otherwise construction fails.
     */
    private static final String WEB_SERVICE_NAME = "ChemCurator Integration Server";
    private static final String WEB_SERVICE_VERSION = "2.0";

    /**
     * One client per instance carries the session established by login into every later request.
     */
    private final CloseableHttpClient httpClient = HttpClients.createDefault();
    private final String serverUrl;
    private final String username;
    private final String password;

    ProjectSharingClient() throws ProjectSharingException {
        this(CuratorPreferences.getProperty("projectsharing.server.url"),
                CuratorPreferences.getProperty("projectsharing.server.username"),
                CuratorPreferences.getPasswordProperty("projectsharing.server.password"));
    }

    ProjectSharingClient(String serverUrl, String username, String password) throws ProjectSharingException {
        this.serverUrl = StringUtils.stripEnd(serverUrl, "/");
        this.username = username;
        this.password = password;
        // The constructor does network I/O, so a client object exists only after the service check
        // and login have succeeded.
        initialize();
    }

    private void initialize() throws ProjectSharingException {
        try {
            checkServerUrl(serverUrl);
            checkService();
            login();
        } catch (ProjectSharingException e) {
            throw e;
        } catch (Exception e) {
            // Non-sharing failures, such as an IOException or a runtime exception from a missing
            // header, are wrapped so callers deal with one exception type.
            throw new WrappedException(e);
        }
    }

    private static void checkServerUrl(String serverUrl) throws ProjectSharingException {
        try {
            // Only the URL syntax is checked here; reachability is tested by checkService.
            URI.create(serverUrl);
        } catch (IllegalArgumentException e) {
            throw new ProjectSharingException("Invalid server URL.");
        }
    }

    private void checkService() throws ProjectSharingException, IOException {
        HttpGet request = new HttpGet(getRequestUrl("/version"));
        request.addHeader("Accept", "application/json");

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            WebServiceMetadata info = WebServiceMetadata.fromJson(response.getEntity().getContent());
            if (!WEB_SERVICE_NAME.equals(info.getProduct())) {
                throw new ProjectSharingException(Bundle.MSG_unsupportedService(info.getProduct(), WEB_SERVICE_NAME));
            }
            if (!WEB_SERVICE_VERSION.equals(info.getApiVersion())) {
                throw new ProjectSharingException(Bundle.MSG_unsupportedServiceVersion(info.getApiVersion(), WEB_SERVICE_VERSION));
            }
        }
    }

    private void login() throws ProjectSharingException, IOException {
        HttpPost request = new HttpPost(getRequestUrl("/login"));
        List<NameValuePair> postParameters = new ArrayList<>();
        // A separate GET of the login page supplies the token, which must be sent as the _csrf
        // form field alongside the credentials.
        postParameters.add(new BasicNameValuePair("_csrf", obtainToken()));
        postParameters.add(new BasicNameValuePair("username", username));
        postParameters.add(new BasicNameValuePair("password", password));
        request.setEntity(new UrlEncodedFormEntity(postParameters));

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            // Success is judged by a 302 whose Location, after slash stripping, equals the server
            // URL. A redirect to any other target is treated as failed authentication.
            checkHttpStatus(response, HttpStatus.SC_MOVED_TEMPORARILY);
            String location = StringUtils.stripEnd(response.getFirstHeader("location").getValue(), "/");
            if (!serverUrl.equals(location)) {
                throw new ProjectSharingException(Bundle.MSG_authenticationFailed());
            }
        }
    }

    private String obtainToken() throws ProjectSharingException {
        String requestUrl = getRequestUrl("/login");
        HttpGet request = new HttpGet(requestUrl);
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            Document doc = Jsoup.parse(response.getEntity().getContent(), null, requestUrl, Parser.htmlParser());
            // Takes the value of the first input named _csrf. A missing element, or any parse or
            // transport error, is reported as a missing token.
            return doc.select("input[name=_csrf]").first().attr("value");
        } catch (Exception e) {
            throw new ProjectSharingException("CSRF token is missing.");
        }
    }

    public ProjectMetadata createProject(String name) throws ProjectSharingException {
        ProjectMetadata projectMetadata = new ProjectMetadata();
        projectMetadata.setName(name);

        HttpPost request = new HttpPost(getRequestUrl("/projects"));
        // JSON requests carry the token as a header rather than a form field.
        request.addHeader("X-CSRF-TOKEN", obtainToken());
        request.addHeader("Accept", "application/json");
        StringEntity entity = new StringEntity(projectMetadata.toJson(), ContentType.APPLICATION_JSON);
        request.setEntity(entity);

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            return ProjectMetadata.fromJson(response.getEntity().getContent());
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    public ProjectMetadata upload(long projectId, File archive) throws ProjectSharingException {
        // PUT sends the archive as a raw binary body to the same path that download reads with
        // GET.
        HttpPut request = new HttpPut(getRequestUrl("/projects/" + projectId));
        request.addHeader("X-CSRF-TOKEN", obtainToken());
        request.addHeader("Accept", "application/json");
        FileEntity entity = new FileEntity(archive, ContentType.DEFAULT_BINARY);
        request.setEntity(entity);

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            return ProjectMetadata.fromJson(response.getEntity().getContent());
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    public ProjectMetadata info(long projectId) throws ProjectSharingException {
        HttpGet request = new HttpGet(getRequestUrl("/projects/" + projectId + "/info"));
        request.addHeader("Accept", "application/json");

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            return ProjectMetadata.fromJson(response.getEntity().getContent());
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    List<ProjectMetadata> list() throws ProjectSharingException {
        HttpGet request = new HttpGet(getRequestUrl("/projects"));
        request.addHeader("Accept", "application/json");
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            return ProjectMetadata.fromJsonList(response.getEntity().getContent());
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    File download(long projectId) throws ProjectSharingException {
        // No Accept header is set because the body is read as raw bytes rather than JSON.
        HttpGet request = new HttpGet(getRequestUrl("/projects/" + projectId));
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            checkHttpStatus(response, HttpStatus.SC_OK);
            // The name has the form "ChemCurator-42-<random>.zip" for project 42. The file is
            // handed to the caller, who owns it from then on.
            File archive = File.createTempFile("ChemCurator-" + projectId + "-", ".zip");
            InputStream content = response.getEntity().getContent();
            try (FileOutputStream out = new FileOutputStream(archive)) {
                IOUtils.copy(content, out);
            } catch (IOException e) {
                // A partly written archive is not left behind.
                archive.delete();
                // Rethrown so the outer catch wraps it together with request failures.
                throw e;
            }
            return archive;
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    private String getRequestUrl(String path) {
        return serverUrl + path;
    }

    private void checkHttpStatus(HttpResponse response, int requiredStatus) throws ProjectSharingException {
        int statusCode = response.getStatusLine().getStatusCode();
        // An exact match is required, so a 201 or 204 where 200 is expected counts as a failure.
        // The full status line goes into the message.
        if (statusCode != requiredStatus) {
            throw new ProjectSharingException("HTTP communication failure: " + response.getStatusLine().toString());
        }
    }

    /**
     * An inner class so the message can include this client's serverUrl.
     */
    private class WrappedException extends ProjectSharingException {

        public WrappedException(Throwable cause) {
            // Leading and trailing dots are stripped from the cause's message, e.g. "Connection
            // refused." becomes "Connection refused".
            super(Bundle.MSG_wrappedException(serverUrl, StringUtils.strip(cause.getMessage(), ".")));
        }
    }

}
