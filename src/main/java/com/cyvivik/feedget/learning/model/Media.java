package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.MediaDownloadEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A media of the content database (lesson page, picture...). Its url is relative to the base url
 * of the MediaDownloadEngine ("export" in the assets when media are stored there).
 */
public class Media {

    public enum MediaType {
        UNKNOWN(0), IMAGE(1), HTML(2), PDF(3);

        private final int mValue;

        MediaType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        public static MediaType fromValue(int value) {
            for (MediaType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private int mId;
    private String mName;
    private String mUrl;
    private MediaType mType = MediaType.UNKNOWN;
    private String mDescription;
    private int mPosition;

    /**
     * Reads a media from the current row; an index of -1 means the column is absent. Returns null
     * when the row holds no media (null id).
     */
    public static Media createFromCursor(Cursor c, int idIndex, int nameIndex, int urlIndex, int typeIndex,
                                         int descriptionIndex, int positionIndex) {
        if (c == null || idIndex < 0 || c.isNull(idIndex)) {
            return null;
        }
        Media media = new Media();
        media.mId = c.getInt(idIndex);
        media.mName = nameIndex < 0 ? null : c.getString(nameIndex);
        media.mUrl = urlIndex < 0 ? null : c.getString(urlIndex);
        media.mType = typeIndex < 0 ? MediaType.UNKNOWN : MediaType.fromValue(c.getInt(typeIndex));
        media.mDescription = descriptionIndex < 0 ? null : c.getString(descriptionIndex);
        media.mPosition = positionIndex < 0 ? 0 : c.getInt(positionIndex);
        return media;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public MediaType getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * The text of the media file, decoded with the engine's media encoding, or null when it can't
     * be read.
     */
    public String getRawHtml() {
        KTLearningApplication app = KTLearningApplication.getInstance();
        if (mUrl == null || app == null) {
            return null;
        }
        MediaDownloadEngine engine = app.getMediaDownloadEngine();
        InputStream in = null;
        try {
            in = engine.openMediaStream(app, mUrl);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(engine.getMediaEncoding());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
