// Stand-in for the vendor cloud-storage SDK's token bean (com.beldevo.cloudstorage.bean), which no
// public registry serves. Filled by Gson from the cloud's token reply; storageInfo is itself a JSON
// text of a StorageInfoBean.
package com.beldevo.cloudstorage.bean;

public class CloudStorageTokenBean {
    private String storageInfo;
    private Long tokenTimeout;

    public String getStorageInfo() {
        return storageInfo;
    }

    public Long getTokenTimeout() {
        return tokenTimeout;
    }

    public static class StorageInfoBean {
        private String storageUrl;
        private String protocol;
        private Integer port;
        private String bucketName;
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String region;
        private String server;

        public String getStorageUrl() {
            return storageUrl;
        }

        public String getProtocol() {
            return protocol;
        }

        public Integer getPort() {
            return port;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getRegion() {
            return region;
        }

        public String getServer() {
            return server;
        }
    }
}
