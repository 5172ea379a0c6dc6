// Stand-in for ONE store's com.onestore.iap.api.IapResult (the result codes a flow reports).
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK(0, "success"),
    RESULT_USER_CANCELED(1, "user canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "service unavailable"),
    RESULT_DEVELOPER_ERROR(5, "developer error"),
    RESULT_ERROR(6, "error"),
    RESULT_ITEM_ALREADY_OWNED(7, "item already owned"),
    RESULT_ITEM_NOT_OWNED(8, "item not owned");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
