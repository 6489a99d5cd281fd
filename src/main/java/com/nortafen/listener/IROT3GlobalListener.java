/*
 * Four callbacks, one each for init, login, pay and logout, each taking an int status code first.
 */
package com.nortafen.listener;

public interface IROT3GlobalListener {

    void ROT3InitCallback(int statusCode, String errorMsg);

    void ROT3LoginCallback(int statusCode, String token, String userId);

    void ROT3PayCallback(int statusCode, String orderId, String errorMsg);

    void ROT3LogoutCallback(int statusCode, String errorMsg);

}
