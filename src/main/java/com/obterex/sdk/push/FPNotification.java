package com.obterex.sdk.push;

/**
 * Plain field holder for one local notification; FPPush.sendLocalNotification(String) fills it
 * from JSON and FPPushInternal copies it into alarm intent extras.
 */
public class FPNotification {
    //title
    public String title;
    //subtitle
    public String subTitle;
    //body
    public String message;
    //data of push
    public String data;
    public int id;
    //delay seconds
    public int delaySeconds = 0;
    /**
     * When true the alarm repeats every intervalSeconds; a zero interval is passed on to
     * AlarmManager unchanged.
     */
    public boolean repeat = false;
    public int intervalSeconds = 0;
    //A string specifying the name of the sound file to play when the notification is delivered. default: the default sound for the user's device
    public String soundName;
    //image url
    public String imageUrl;
}
