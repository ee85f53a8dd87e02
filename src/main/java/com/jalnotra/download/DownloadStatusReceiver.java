/*
 * Turns download broadcasts into messages on the controller's handler: each known action yields a
 * Message with what 2 and an arg1 code picked by the action string.
 */
package com.jalnotra.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * 下载状态监听器，将下载状态转发给控制器
 */

final class DownloadStatusReceiver extends BroadcastReceiver 
{
   
    /**
     * Must be non-null before any broadcast arrives, since onReceive uses it unchecked.
     */
    private DownloadController controller = null;

    /**
     * 构造函数
     * 
     * @param controller 绑定的控制器
     */
    DownloadStatusReceiver(DownloadController controller) 
    {
        super();
        this.controller = controller;
    }

    /***
     * 下载状态变化会触发该方法
     * 
     * 这里判断下载状态并通过控制器的Handler发送对应消息
     */
    @Override
    public final void onReceive(Context context, Intent intent) 
    {
    	// A fresh Message is needed per broadcast because a sent Message belongs to the handler's
    	// queue.
    	Message message = new Message();
        message.what = 2;
        //下载完成
        if (intent.getAction().equals("download_status_downloaded")) 
        {
            message.arg1 = 8;
            controller.handler.sendMessage(message);
        } 
        else if (intent.getAction().equals("download_status_downloading")) //下载中
        {
            message.arg1 = 4;
            controller.handler.sendMessage(message);
        } 
        else if (intent.getAction().equals("download_status_status")) //下载状态
        {
            // Any other action matches no branch, so nothing is sent.
            message.arg1 = 16;
            controller.handler.sendMessage(message);
            
        }
    }
}
