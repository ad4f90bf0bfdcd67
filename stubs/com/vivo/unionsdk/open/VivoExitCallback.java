// Stand-in for the vivo union SDK, which no package registry serves: the answer to
// VivoUnionSDK.exit.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {

    void onExitConfirm();

    void onExitCancel();
}
