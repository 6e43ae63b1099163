/*
 * Resolves one VPN server hostname to a list of IP address strings on a background thread and
 * hands them to the VpnClient. It follows the CNAME chain through the default resolver. It then
 * finds name servers for the final name by walking up parent domains, and queries those servers in
 * turn for the name's records. An optional HTTP JSON endpoint is queried when a name server fails.
 * The result reaches setIpAddresses in onPostExecute, which starts connecting to the first entry.
 */
package com.android.lib_vpn;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class DnsResolvingTask extends AsyncTask<String, Void, String[]> {

    /**
     * Used for the CNAME and NS lookups and as the last-resort name server; the JVM system
     * property "dns.server" overrides the built-in default.
     */
    private static final String DEFAULT_NAME_SERVER = System.getProperty("dns.server", "8.8.8.8");

    private final VpnClient client;
    private final String url;
    /**
     * Set on the worker thread while an HTTP fallback request runs, so that onCancelled can abort
     * it.
     */
    private Call call;

    public DnsResolvingTask(@NonNull VpnClient client, @Nullable String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so listeners see the DNS step before any
        // lookup starts.
        client.onStateChanged(new VpnState.Connecting(VpnClient.STATUS_DNS_RESOLVING));
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {

            //  Resolve cname from requested host
            String hostname = resolveCName(params[0]);

            //  Resolve name servers for received hostname
            String[] nameServers = resolveNameServers(hostname);

            for (String nameServer : nameServers) {

                // A Lookup without a type asks for dnsjava's default record type, sent straight to
                // one name server; the first server that answers successfully decides the result
                // and the rest are skipped.
                Lookup lookup = new Lookup(hostname);
                lookup.setResolver(new SimpleResolver(nameServer));
                lookup.run();

                if (lookup.getResult() == Lookup.SUCCESSFUL) {

                    //  Resolve IPs with name servers
                    String[] ips = new String[lookup.getAnswers().length];
                    for (int i = 0; i < lookup.getAnswers().length; i++) {
                        ips[i] = lookup.getAnswers()[i].rdataToString();
                    }
                    return ips;
                } else if (!TextUtils.isEmpty(url)) {

                    //  Fall back to the HTTP DNS endpoint, reading the "data" of each "Answer" entry
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                    // The query uses the originally requested host from params[0], not the CNAME
                    // target resolved above.
                    urlBuilder.addQueryParameter("name", params[0]);
                    call = new OkHttpClient().newCall(new Request.Builder().url(urlBuilder.build()).build());
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        JSONArray answers = new JSONObject(response.body().string()).getJSONArray("Answer");
                        String[] ips = new String[answers.length()];
                        for (int i = 0; i < answers.length(); i++) {
                            ips[i] = answers.getJSONObject(i).getString("data");
                        }
                        return ips;
                    }
                    // An unsuccessful HTTP reply is closed and the loop moves on to the next name
                    // server, which may send the same HTTP request again.
                    response.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every name server fails or on any exception; the requested hostnames are
        // returned unchanged, so the client then tries to connect to the hostname itself.
        return params;
    }

    @Override
    protected void onPostExecute(String[] addresses) {
        super.onPostExecute(addresses);
        // AsyncTask does not call this after the task is cancelled; it runs onCancelled instead,
        // so a cancelled lookup never hands addresses to the client.
        client.setIpAddresses(addresses);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Aborts an HTTP fallback request that may still be blocking doInBackground.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    @NonNull
    private String resolveCName(@NonNull String hostname) throws TextParseException, UnknownHostException {
        Lookup lookup = new Lookup(hostname, Type.CNAME);
        lookup.setResolver(new SimpleResolver(DEFAULT_NAME_SERVER));
        lookup.run();

        return lookup.getResult() == Lookup.SUCCESSFUL && lookup.getAnswers().length > 0 ? resolveCName(fixHostname(lookup.getAnswers()[0].rdataToString())) : hostname;
    }

    @NonNull
    private String[] resolveNameServers(@NonNull String hostname) throws TextParseException, UnknownHostException {
        Lookup lookup = new Lookup(hostname, Type.NS);
        lookup.setResolver(new SimpleResolver(DEFAULT_NAME_SERVER));
        lookup.run();

        String[] nameServers;
        if (lookup.getResult() == Lookup.SUCCESSFUL) {
            nameServers = new String[lookup.getAnswers().length];
            for (int i = 0; i < lookup.getAnswers().length; i++) {
                nameServers[i] = fixHostname(lookup.getAnswers()[i].rdataToString());
            }
        } else {
            //  Resolve name servers for parent domain...
            int index = hostname.indexOf(".") + 1;
            if (index > 0) {
                nameServers = resolveNameServers(hostname.substring(index));
            } else {
                nameServers = new String[]{DEFAULT_NAME_SERVER};
            }
        }
        return nameServers;
    }

    @NonNull
    private String fixHostname(@NonNull String hostname) {
        // Strips one trailing root dot from a record name, so that ns1.example.com. becomes
        // ns1.example.com and can be reused as a lookup name or resolver host.
        return hostname.endsWith(".") ? hostname.substring(0, hostname.length() - 1) : hostname;
    }
}
