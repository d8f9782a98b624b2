/*
 * Converts a patent XML export, recognized by a namespace marker, into one HTML page inside a
 * project folder, together with the TIFF images stored beside it. isThomsonXml is the format
 * check. The static apply builds a one-shot instance whose apply creates the folder and turns each
 * file next to the input whose name ends in tif into a PNG there. It then parses the XML after
 * stripping namespace prefixes, rewrites claims, headings, tables and img elements into HTML, and
 * writes <folder>/<folder name>.html. That page holds the title, abstract, claims and description,
 * plus an appendix of images that no img element referenced; img src values are bare PNG names, so
 * they resolve next to the written page.
 */
package com.beldetia.chemcurator.project.file;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.openide.filesystems.FileUtil;

public class ThomsonHack {

    /**
     * Substring searched for in the attribute values of top-level nodes by isThomsonXml.
     */
    private static final String NAMESPACE = "schemas.thomson.com";
    /**
     * Inline CSS for the page-container div that wraps every generated section.
     */
    private static final String STYLE
            = "padding: 16px; "
            + "box-sizing: border-box; "
            + "font-family: Roboto, Helvetica, Arial, sans-serif";

    /**
     * The XML being converted; its parent folder is also scanned for images.
     */
    private final File inputFile;
    /**
     * Destination for the PNGs and the HTML page; apply creates it when absent.
     */
    private final File projectFolder;

    /**
     * Only a case-insensitive ".xml" extension qualifies. The whole file is read and parsed, and
     * it counts as Thomson XML when any attribute of a top-level node contains NAMESPACE. A read
     * failure yields false rather than an exception.
     */
    public static boolean isThomsonXml(final String path) {
        final String extension = FilenameUtils.getExtension(path);
        if ("xml".equals(extension.toLowerCase())) {
            try {
                final String xml = FileUtils.readFileToString(
                        new File(path), StandardCharsets.UTF_8);
                final Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
                for (Node node : doc.root().childNodes()) {
                    for (Attribute attr : node.attributes()) {
                        if (attr.getValue().contains(NAMESPACE)) {
                            return true;
                        }
                    }
                }
            } catch (IOException ex) { }
        }
        return false;
    }

    /**
     * Each call builds a fresh instance, so no state carries over between conversions; returns the
     * HTML file that was written.
     */
    public static File apply(String path, File projectFolder) throws IOException {
        return new ThomsonHack(new File(path), projectFolder).apply();
    }

    private ThomsonHack(File inputFile, File projectFolder) {
        this.inputFile = inputFile;
        this.projectFolder = projectFolder;
    }

    private File apply() throws IOException {
        // Created before anything is written, because convertImage and the final write both target
        // this folder.
        if (!projectFolder.exists()) {
            try {
                FileUtil.createFolder(projectFolder);
            } catch (IOException e) {
                throw new IOException("Failed to create project folder.", e);
            }
        }
        // Refreshes ImageIO's reader registry so image plugins on the classpath can decode the
        // images read below.
        ImageIO.scanForPlugins();
        String xml = FileUtils.readFileToString(inputFile, StandardCharsets.UTF_8);
        // Prefixes are removed as plain text before parsing so the selectors below can match bare
        // tag names; the same text is removed wherever else it appears in the content.
        xml = xml
                .replace("tsxm:", "")
                .replace("tsip:", "")
                .replaceAll("cals:", "");
        final Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        final File parent = inputFile.getParentFile();
        // Matches names ending in tif in any case, so A.TIF qualifies but A.tiff does not; all are
        // converted before the XML rewrite, and their names are kept for matching img elements.
        final File[] imageFiles = parent.listFiles(
                (dir, file) -> file.toLowerCase().endsWith("tif"));
        for (File image : imageFiles) {
            convertImage(image);
        }
        final List<String> images = Arrays.stream(imageFiles)
                .map(File::getName)
                .collect(Collectors.toList());
        final Elements patent = doc.select("patent");
        // An English title wins; otherwise the first title in any language is used, and a missing
        // title gives an empty heading later.
        Element title = patent.select("titleTsxm[lang=\"en\"]").first();
        if (title == null) {
            title = patent.select("titleTsxm").first();
        }
        final Element summary = patent.select("abstractTsxm").first();
        final Element claims = patent.select("claimsTsxm").first();
        // Each claim element is renamed in place to a paragraph so the markup copied through
        // claims.html() renders as HTML.
        claims.select("claimtsxm").tagName("p");
        final Element description = patent.select("descriptionOriginalTsxm").first();
        // Section headings become h4 so they sit below the h3 section titles added to the page.
        description.select("heading").tagName("h4");
        convertTables(description.select("table"));
        // Starts with every image name; names matched by an img element are removed, and the rest
        // form the appendix in directory listing order.
        final Set<String> unusedImages = new LinkedHashSet<>(images);
        // The file attribute is first tested as a case-insensitive suffix of each image base name,
        // then, if it has a dot after its first character, only its text after the last dot. For
        // file="fig.0003" and image P0003.tif, P0003 does not end with fig.0003 but does end with
        // 0003, so src becomes P0003.png. With no match, src is set to an empty string.
        for (Element element : patent.select("img")) {
            String oriFileName = element.attr("file");
            String newFileName = "";
            for (String fileName : images) {
                final String baseFileName = FilenameUtils.getBaseName(fileName);
                if (StringUtils.endsWithIgnoreCase(baseFileName, oriFileName)) {
                    newFileName = baseFileName + ".png";
                } else if (oriFileName.lastIndexOf('.') > 0) {
                    final String suffix = oriFileName.substring(oriFileName.lastIndexOf('.') + 1);
                    if (StringUtils.endsWithIgnoreCase(baseFileName, suffix)) {
                        newFileName = baseFileName + ".png";
                    }
                }
                // The first match ends the search, so several img elements may claim the same
                // image but each claims at most one.
                if (StringUtils.isNotBlank(newFileName)) {
                    unusedImages.remove(fileName);
                    break;
                }
            }
            // Fixed sizes are dropped and max-width is added so images scale down to the page
            // width.
            element.attr("src", newFileName);
            element.attr("style", "max-width: 100%;");
            element.removeAttr("height");
            element.removeAttr("width");
        }
        // Parsing an empty string still yields html, head and body; each prependElement inserts at
        // the front, so the head ends up as link, name meta, then charset meta.
        final Document result = Jsoup.parse("");
        result.head().prependElement("meta").attr("charset", "UTF-8");
        result.head().prependElement("meta")
                .attr("name", "original-source")
                .attr("content", "GooglePatent");
        result.head().prependElement("link")
                .attr("rel", "stylesheet")
                .attr("href", "https://fonts.googleapis.com/css?family=Roboto:300,400,500,700");
        final Element wrapper = result.appendElement("div");
        wrapper.attr("id", "page-container").attr("style", STYLE);
        // Title and abstract fall back to empty text when absent.
        wrapper.appendElement("h2").addClass("title").append(title == null ? "" : title.html());
        wrapper.appendElement("h3").append("Abstract");
        wrapper.appendElement("div").addClass("abstract").append(summary == null ? "" : summary.html());
        wrapper.appendElement("h3").append("Claims");
        wrapper.appendElement("div").addClass("claims").append(claims.html());
        wrapper.appendElement("h3").append("Description");
        wrapper.appendElement("div").addClass("description").append(description.html());
        // Images not referenced by any img element are still shown, each with its file name and a
        // separator.
        if (unusedImages.size() > 0) {
            wrapper.appendElement("h3").appendText("Appendix");
            final Element container = wrapper.appendElement("div");
            for (String fileName : unusedImages) {
                final Element name = container.appendElement("p");
                name.appendText(fileName);
                final Element img = container.appendElement("img");
                final String baseFileName = FilenameUtils.getBaseName(fileName);
                img.attr("src", baseFileName + ".png");
                img.attr("alt", fileName);
                img.attr("style", "max-width: 100%;");
                container.appendElement("hr").attr("style", "margin: 16px");
            }
            // Removes the last child, the hr after the final image, so separators fall only
            // between entries; the container holds only elements, so its node count equals its
            // child count.
            container.child(container.childNodeSize() - 1).remove();
        }
        // Named after the folder itself, e.g. folder /data/P1 gives /data/P1/P1.html.
        final File outputFile = new File(projectFolder, projectFolder.getName() + ".html");
        FileUtils.writeStringToFile(outputFile, result.html(), StandardCharsets.UTF_8);
        return outputFile;
    }

    /**
     * Renames CALS-style rows to tr, with header entries becoming th and body entries becoming td;
     * the table element keeps its name and other elements are left as they are.
     */
    private void convertTables(final Elements tableEls) {
        for (Element element : tableEls) {
            for (Element row : element.select("thead row")) {
                for (Element cell : row.select("entry")) {
                    cell.tagName("th");
                }
                row.tagName("tr");
            }
            for (Element row : element.select("tbody row")) {
                for (Element cell : row.select("entry")) {
                    cell.tagName("td");
                }
                row.tagName("tr");
            }
        }
    }

    /**
     * Writes a PNG with the source's base name into the project folder, replacing any file of that
     * name; a.tif becomes a.png, which matches the src names set in apply.
     */
    private void convertImage(File file) throws IOException {
        final BufferedImage image = ImageIO.read(file);
        // An image that no installed reader decodes is skipped.
        if (image == null) {
            return;
        }
        final File target = new File(
                projectFolder, FilenameUtils.getBaseName(file.getPath()) + ".png"
        );
        ImageIO.write(image, "png", target);
    }
}
