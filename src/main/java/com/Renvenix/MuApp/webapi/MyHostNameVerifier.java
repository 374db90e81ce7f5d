/*
 * Hostname check for HTTPS connections. It accepts a host only when the host is on a fixed list or
 * matches the configured API base URL, and the platform default verifier also accepts it for the
 * session.
 */
package com.Renvenix.MuApp.webapi;

import com.Renvenix.MuApp.utils.GlobalUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostNameVerifier implements HostnameVerifier
{

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        // The list is rebuilt on every call, so a change to the API base URL takes effect on the
        // next connection.
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add(getHostName(GlobalUtils.getInstance().getAPIBaseUrl()));
        hosts.add("api.crashlytics.com");
        hosts.add("crm.vendor.example");
        hosts.add("api.dairy.example");
        hosts.add("settings.crashlytics.com");

        // Only allowed hosts, and the certificate must also match the host
        return hosts.contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public String getHostName(String url)
    {
        String hostName = GlobalUtils.getInstance().getAPIBaseUrl();
        try {
            URL strURL = new URL(GlobalUtils.getInstance().getAPIBaseUrl());
            hostName = strURL.getHost();
        } catch (Exception e) {
        }
        return hostName;
    }

}
