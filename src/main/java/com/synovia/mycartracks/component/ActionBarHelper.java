package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;

/**
 * Icons kept as vector XML under res/xml (ic_up, ic_alert, ic_info), turned into drawables for the
 * action bar's up indicator and the message panels.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * The up indicator for an action bar.
     */
    public static Drawable create(int xmlRes, Context context) {
        return loadIcon(xmlRes, context);
    }

    /**
     * Parses the vector XML resource; a resource that cannot be read gives null (no icon).
     */
    public static Drawable loadIcon(int xmlRes, Context context) {
        Resources resources = context.getResources();
        try (XmlResourceParser parser = resources.getXml(xmlRes)) {
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            return VectorDrawableCompat.createFromXmlInner(resources, parser, Xml.asAttributeSet(parser),
                    context.getTheme());
        } catch (Exception e) {
            logging.AppLog.logger.error(e, "Unable to load icon " + xmlRes);
            return null;
        }
    }
}
