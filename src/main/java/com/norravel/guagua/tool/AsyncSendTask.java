/*
 * Downloads a message's attachment on a background thread. It saves the record before and after
 * the transfer, so the stored attachment state goes from 1 to either 2 or 3.
 */
package com.norravel.guagua.tool;

final class AsyncSendTask implements Runnable {
    final MessageSender sender;
    private final SmsRecord message;

    AsyncSendTask(MessageSender sender, SmsRecord message) {
        this.sender = sender;
        this.message = message;
    }

    public final void run() {
        this.message.getAttachment().setState(1);
        this.message.saveOrUpdate();

        FileTransferTask task = new FileTransferTask(this.sender, this.message.getThreadId(),
                this.message.getMessageId(),
                this.message.getAttachUrl(), 0);
        // An empty file name counts as a failed download and leads to state 2. Any other name
        // leads to state 3, and that name is stored with the download directory as the path.
        String fileName = task.download();
        this.message.getAttachment().setState(!fileName.equals("") ? 3 : 2);
        this.message.getAttachment().setName(fileName);
        this.message.getAttachment().setPath(StoragePaths.DOWNLOAD_DIR + fileName);

        this.message.saveOrUpdate();
    }
}
