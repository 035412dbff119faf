/*
 * Stand-in for Umeng share (com.umeng.socialize), a share service that no registry serves: a plain
 * replacement that lets the app run. No share app is reached: postShare reports the outcome to the
 * given listener on the main thread (200 when share content was set, 40000 when none was).
 * The share session handed to listeners.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
