package com.galvivo.configuration

import android.util.Xml
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.ui.Resource
import org.xmlpull.v1.XmlPullParser

/**
 * The app's settings, read once from res/raw/hive_config.xml, where each element holds one
 * setting as its text.
 */
object ConfigurationImpl {
    private val values = HashMap<String, String>().apply {
        val context = HiveCoreInitializer.initContext
        context.resources.openRawResource(Resource.getId(context, "hive_config", "raw")).use {
            val parser = Xml.newPullParser()
            parser.setInput(it, null)
            var name = ""
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) name = parser.name
                if (parser.eventType == XmlPullParser.TEXT && parser.text.isNotBlank()) put(name, parser.text.trim())
            }
        }
    }

    var appId = values["appId"] ?: HiveCoreInitializer.initContext.packageName
    /** The store the app is sold in: GO (Google Play), AM (Amazon), ON (ONE store), GA (Galaxy Store). */
    var market = values["market"] ?: "GO"
    var hiveCountry = values["country"] ?: ""
    var ageRange = values["ageRange"].toBoolean()
    var debug = values["debug"].toBoolean()
    /** Whether purchases are made in the stores' test environment. */
    var sandbox = values["sandbox"].toBoolean()
    /** The scheme of the app's engagement URIs. */
    var scheme = values["scheme"] ?: ""
    /** The community pages of the social providers. */
    var communityHive = values["communityHive"] ?: ""
    var communityFacebook = values["communityFacebook"] ?: ""
    var serverUrl = values["server"] ?: ""
}
