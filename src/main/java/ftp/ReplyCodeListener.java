/*
 * Callback interface that is handed an integer reply code through onCode.
 */
package ftp;

public interface ReplyCodeListener
{
    public void onCode(int code);
}
