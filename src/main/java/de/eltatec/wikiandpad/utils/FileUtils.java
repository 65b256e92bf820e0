package de.eltatec.wikiandpad.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    
    public static class RelativeFilePathAndContained {
        public String filePath;
        public boolean contained; // file is inside a directory of the relativeTo path
        
        public RelativeFilePathAndContained(String filePath, boolean contained) {
            this.filePath = filePath;
            this.contained = contained;
        }
    }
    
    /**
     * Resolves against the working directory. "/a/b" gives [a, b] and "/" gives [""]. A result not
     * starting with '/' gives an empty list. The list is fixed-size, so callers copy it before
     * removing parts.
     */
    public static List<String> splitpath(String path) {
        String abs = new File(path).getAbsolutePath();
        // an absolute path not starting with / yields no parts
        if ((abs.length() == 0) || (abs.charAt(0) != '/')) {
            return Arrays.asList(new String[] {});
        }
        return Arrays.asList(abs.substring(1).split("/"));
    }

    public static RelativeFilePathAndContained getRelativeFilePathAndTestContained(String relativeTo, String fullPath) {
        if ((relativeTo == null) || "".equals(relativeTo)) {
            // no path to relative to is given
            return new RelativeFilePathAndContained(null, false);
        }
        List<String> locParts = new ArrayList<String>(splitpath(relativeTo));
        // if location path ends with an empty string then remove it
        if ("".equals(locParts.get(locParts.size()-1))) {
            locParts.remove(locParts.size()-1);
        }
        
        int locLen = locParts.size();
        List<String> fileParts = new ArrayList<String>(splitpath(fullPath));
        int i=0;
        // Strips the leading components both paths share.
        while((i<locLen) && (fileParts.size() != 0) && locParts.get(0).equals(fileParts.get(0))) {
            locParts.remove(0);
            fileParts.remove(0);
            i++;
        }
        List<String> result = new ArrayList<String>();
        boolean contained = false;
        if (fileParts.size() > 0) {
            contained = true;
        }
        // contained is true only when all of relativeTo is a prefix and something is left. For
        // relativeTo /a/b: /a/b/c gives "c" (contained), /a/c/d gives "../c/d" (not contained),
        // and /a/b gives "" (not contained).
        if (locParts.size() > 0) {
            // every component of locParts must be transformed into ..
            contained = false;
            for (i= 0; i<locParts.size(); i++) {
                result.add("..");
            }
        }
        result.addAll(fileParts);
        if (result.size() == 0) {
            return new RelativeFilePathAndContained("", false);
        }
        return new RelativeFilePathAndContained(StringOps.strJoin(File.separator, result), contained);
    }

    /**
     * A later absolute part discards everything before it. join("a/b", "../c") gives "a/c", and
     * join("x", "/y", "z") gives "/y/z".
     */
    public static String join(String... parts) {
        if (parts.length == 0) return "";
        if (parts.length == 1) return parts[0];
        // parts.length >= 2
        int absoluteIndex = parts.length-1;
        while (absoluteIndex >= 0 && !parts[absoluteIndex].startsWith(File.separator)) {
            absoluteIndex--;
        }
        // absoluteIndex is index of last absolute path or -1
        if (absoluteIndex == parts.length-1) {
            // if this is the case then just return it
            return parts[absoluteIndex];
        }
        boolean isAbsolutePath;
        if (absoluteIndex == -1) {
            isAbsolutePath = false;
            absoluteIndex = 0;
        } else {
            isAbsolutePath = true;
            // remove leading / because it is the separator
            parts[absoluteIndex] = parts[absoluteIndex].substring(1);
        }
        ArrayList<String> result = new ArrayList<String>(
                Arrays.asList(parts[absoluteIndex].split(File.separator)));
        for(int i=absoluteIndex+1; i<parts.length; i++) {
            ArrayList<String> other = new ArrayList<String>(
                    Arrays.asList(parts[i].split(File.separator)));
            // ".." is consumed only at the start of a part; inside a part it stays literal.
            while ((other.size() > 0) && ("..".equals(other.get(0)))) {
                if (result.size() > 0) {
                    result.remove(result.size()-1);
                    other.remove(0);
                } else {
                    return null; // the joined path would go above the root
                }
            }
            result.addAll(other);
        }
        if (isAbsolutePath) {
            return File.separator + StringOps.strJoin(File.separator, result);
        } else {
            return StringOps.strJoin(File.separator, result);
        }
    }
    
    // relativeTo can be null or empty for no relativity
    public static String getRelativeFilePathIfPossible(String relativeTo, String fullPath) {
        // filePath is null only when relativeTo is null or empty. An identical path yields "", not
        // fullPath.
        String relPath = getRelativeFilePathAndTestContained(relativeTo, fullPath).filePath;
        if (relPath != null) {
            return relPath;
        } else {
            return fullPath;
        }
    }
    
    // relativeTo can be null or empty for no relativity
    public static String createTempFile(
            byte[] content,
            String suffix,
            String path,
            String relativeTo,
            boolean textMode) throws IOException {
        File f;
        if (path != null) {
            // A null suffix becomes ".tmp" under File.createTempFile.
            f = File.createTempFile("wkap", suffix, new File(path));
        } else {
            f = File.createTempFile("wkap", suffix);
        }
        FileOutputStream fos = new FileOutputStream(f);
        try {
            // On a write error the partly written file is removed before the error is rethrown.
            fos.write(content);
        } catch (IOException e) {
            // just writing failed so remove the file
            fos.close();
            f.delete();
            throw e;
        }
        fos.close();
        
        return getRelativeFilePathIfPossible(relativeTo, f.getAbsolutePath());
    }

    // relativeTo can be null or empty for no relativity
    public static String createTempFile(
            String content,
            String suffix,
            String path,
            String relativeTo,
            boolean textMode) throws IOException {
        byte[] byteContent;
        // The UTF-8 file always starts with exactly one BOM.
        if (content.length() != 0 && content.charAt(0) == '\ufeff') {
            byteContent = content.getBytes("UTF-8");
        } else {
            // prepend a BOM (byte order mark) unless the content already starts with one
            byteContent = ("\ufeff"+content).getBytes("UTF-8");
        }
        return createTempFile(byteContent, suffix, path, relativeTo, textMode);
    }


}
