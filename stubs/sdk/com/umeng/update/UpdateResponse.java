// Stand-in for the Umeng update SDK: what an update check found.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;

    public UpdateResponse() {
    }

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
