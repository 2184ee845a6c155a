package com.brivitra.patientengagement.core.mychartweb;

import java.io.Serializable;

/**
 * What a link to a file needs for its download; a plain link has none.
 */
public class FileDownloadArgs implements Serializable {
}
