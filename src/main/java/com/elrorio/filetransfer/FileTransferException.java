package com.elrorio.filetransfer;

/**
 * Thrown by a {@link FileTransfer} when an operation fails. The protocol's own
 * exception, when there is one, is kept as the cause.
 */
public class FileTransferException extends Exception {

    /**
     * @param message the failure
     */
    public FileTransferException(String message) {
        super(message);
    }

    /**
     * @param message the failure
     * @param cause the exception that made the operation fail
     */
    public FileTransferException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause the exception that made the operation fail
     */
    public FileTransferException(Throwable cause) {
        super(cause);
    }
}
