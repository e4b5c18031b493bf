/*
 * Oracle connection descriptor whose optional proxy client user name makes ConnectionFactory open
 * a proxy session.
 */
package org.ralvizo.ephemeral.database.request;

public class OracleConnectionDescriptor extends ConnectionDescriptor {
    private String proxyClientUserName;

    public OracleConnectionDescriptor(String url) {
        super(url);
    }

    public String getProxyClientUserName() {
        return proxyClientUserName;
    }

    public void setProxyClientUserName(String proxyClientUserName) {
        this.proxyClientUserName = proxyClientUserName;
    }
}
