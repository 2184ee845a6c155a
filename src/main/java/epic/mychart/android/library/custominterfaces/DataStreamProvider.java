/*
 * Supplies the data to upload as a stream; getDataStream throws IOException when the data cannot
 * be read.
 */
package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the data (an image, a video, ...) that a request posts to the server.
 */
public interface DataStreamProvider {

    InputStream getDataStream() throws IOException;
}
