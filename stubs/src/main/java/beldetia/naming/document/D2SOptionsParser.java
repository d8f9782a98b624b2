/*
 * Stand-in for the maker's document-to-structure library (beldetia.naming.document), which cannot
 * be had: reads the comma-separated option string of the annotation settings.
 */
package beldetia.naming.document;

import java.util.Locale;

public final class D2SOptionsParser {

    private D2SOptionsParser() {
    }

    /**
     * Reads "+name"/"-name" switches (common, groups, elements, ions, osr, clide, osra, imago,
     * filterosr) and "name=seconds" timeouts (clidetimeout, osratimeout, imagotimeout), case
     * insensitive. Only the image recognition program of osr.Clide is ever run, so osra, imago,
     * filterosr and their timeouts are accepted without effect.
     *
     * @throws UnknownOptionException for any other token or a timeout that is not a positive
     * whole number
     */
    public static D2SOptions parseOptions(String options) throws UnknownOptionException {
        D2SOptions opts = new D2SOptions();
        for (String token : options.split(",")) {
            String t = token.trim().toLowerCase(Locale.ROOT);
            if (t.isEmpty()) {
                continue;
            }
            int eq = t.indexOf('=');
            if (eq >= 0) {
                int seconds = parseTimeout(token, t.substring(eq + 1));
                switch (t.substring(0, eq)) {
                    case "clidetimeout":
                        opts.clideTimeout = seconds;
                        break;
                    case "osratimeout":
                    case "imagotimeout":
                        break;
                    default:
                        throw new UnknownOptionException(token);
                }
            } else if (t.startsWith("+") || t.startsWith("-")) {
                boolean on = t.charAt(0) == '+';
                switch (t.substring(1)) {
                    case "common":
                        opts.n2sOptions.commonNames = on;
                        break;
                    case "groups":
                        opts.n2sOptions.convertGroups = on;
                        break;
                    case "elements":
                        opts.n2sOptions.convertElements = on;
                        break;
                    case "ions":
                        opts.n2sOptions.convertIons = on;
                        break;
                    case "osr":
                    case "clide":
                        opts.enableClide = on ? D2SOptions.OnOffDefault.On : D2SOptions.OnOffDefault.Off;
                        break;
                    case "osra":
                    case "imago":
                    case "filterosr":
                        break;
                    default:
                        throw new UnknownOptionException(token);
                }
            } else {
                throw new UnknownOptionException(token);
            }
        }
        return opts;
    }

    private static int parseTimeout(String token, String value) throws UnknownOptionException {
        try {
            int seconds = Integer.parseInt(value);
            if (seconds > 0) {
                return seconds;
            }
        } catch (NumberFormatException ex) {
            // reported below
        }
        throw new UnknownOptionException(token);
    }

    /**
     * An option string holds a token that is not understood.
     */
    public static class UnknownOptionException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnknownOptionException(String token) {
            super("Unknown annotation option: " + token);
        }
    }
}
