package com.milavia.sdk.base.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

 public class CommandUtil {

     private CommandUtil() {}

     //single instance holder
     private static class SingletonHolder {
         private static final CommandUtil INSTANCE = new CommandUtil();
     }

     public static final CommandUtil getSingleInstance() {//提供外部调用的方法
         return SingletonHolder.INSTANCE;
         //这样，提供全局的唯一实例
     }
    @SuppressWarnings("unchecked")
    public String getProperty(String prop) {
        String value = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            Object o = m.invoke(null, prop);
            if (o != null) {
                value = (String) o;
            }
        } catch (Throwable e) {
        }
        return value;
    }

     /**
      * Feeds the command to a fresh "sh" over stdin, reads its output to the end and then waits
      * for the shell to exit; returns null on any exception.
      */
     public String exec(String command) {
         Process process = null;
         BufferedInputStream br = null;
         BufferedOutputStream command_writer = null;

         try {
             process = Runtime.getRuntime().exec("sh");
             command_writer = new BufferedOutputStream(process.getOutputStream());
             br = new BufferedInputStream(process.getInputStream());

             // Nothing reads the error output, so the shell sends it to /dev/null rather than fill
             // its pipe and block.
             command_writer.write("exec 2>/dev/null\n".getBytes());
             command_writer.write(command.getBytes());
             command_writer.write('\n');
             command_writer.flush();
             // Closing stdin sends end of input, so the shell exits after running the command and
             // waitFor() can return.
             command_writer.close();
             // Output is read before waiting for exit, so a command that fills the pipe buffer
             // cannot block the shell before it finishes.
             String result = getStrFromBufferInputSteam(br);
             process.waitFor();

             return result;
         } catch (Exception e) {
         } finally {
             if (null != command_writer) {
                 try {
                     command_writer.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
             if (br != null) {
                 try {
                     br.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
             if (process != null) {
                 process.destroy();
             }
         }
         return null;
     }

     private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
         if (null == bufferedInputStream)
             return "";
         //该对象作为缓存容器
         StringBuilder result = new StringBuilder();
         byte[] byteArrary = new byte[512];
         int readSize = -1;
         try {
             while ((readSize = bufferedInputStream.read(byteArrary)) > 0) {
                 // Decodes with the platform default charset, so a multi-byte character split
                 // across two reads can be garbled.
                 result.append(new String(byteArrary, 0, readSize));
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
         return result.toString();
     }
 }
