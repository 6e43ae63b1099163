/*
 * Extends the shared injection data with two optional hooks, read from the "pre" and "post" JSON
 * keys. Each hook is a BlockInjectionActionData with its own enabled flag, statuses and action. A
 * missing key leaves that hook null, so readers must check it before use.
 */
package com.selrorex.model.config.injection;

import com.google.gson.annotations.SerializedName;

public final class BlockInjectionData extends InjectionData {
    @SerializedName("pre")
    private BlockInjectionActionData preAction;
    @SerializedName("post")
    private BlockInjectionActionData postAction;

    public BlockInjectionActionData getPreAction() {
        return preAction;
    }

    public void setPreAction(BlockInjectionActionData preAction) {
        this.preAction = preAction;
    }

    public BlockInjectionActionData getPostAction() {
        return postAction;
    }

    public void setPostAction(BlockInjectionActionData postAction) {
        this.postAction = postAction;
    }
}
