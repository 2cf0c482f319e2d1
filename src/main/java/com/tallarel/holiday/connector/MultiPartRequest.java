/*
 * Declares a contract for gathering the named file parts and named text parts of a multipart
 * request, each kept in its own string-keyed map.
 */
package com.tallarel.holiday.connector;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

    public void addFileUpload(String key, File file);

    public void addStringUpload(String key, String content);

    public Map<String, File> getFileUploads();

    public Map<String, String> getStringUploads();

}
