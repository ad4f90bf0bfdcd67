// Stand-in for the vivo union SDK, which no package registry serves: the account callback that
// VivoUnionSDK.login answers through.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {

    void onVivoAccountLogin(String name, String openId, String token);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
