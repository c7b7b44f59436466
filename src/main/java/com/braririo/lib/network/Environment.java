/*
 * Lists the deployment environments, each mapped to a host string that includes a version path.
 * toString returns that string, which ClientConfig uses as its host.
 */
package com.braririo.lib.network;

public enum Environment {

    TEST_V1("test.service.example/v1"),
    DEV_V1("dev-api.service.example/v1"),
    UAT_V1("uat-api.service.example/v1"),
    STAGING_V1("staging-api.service.example/v1"),
    PRODUCTION_V1("api.service.example/v1");

    private String host;

    Environment(String host) {
        this.host = host;
    }

    @Override
    public String toString() {
        return host;
    }
}
