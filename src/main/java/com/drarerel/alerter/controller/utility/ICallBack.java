/*
 * Parameterless callback that lets one component run an action another supplies.
 */
package com.drarerel.alerter.controller.utility;

public interface ICallBack {
    void callBack();
}
