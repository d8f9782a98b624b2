/*
 * Stand-in for the maker's common library (beldetia.common.util), which cannot be had: the
 * operating system checks.
 */
package beldetia.common.util;

import org.apache.commons.lang3.SystemUtils;

public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }
}
