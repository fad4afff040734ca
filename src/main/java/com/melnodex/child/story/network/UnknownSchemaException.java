/*
 * Unchecked exception that ProviderFactory.createProvider throws for any schema other than http.
 * The constructors pass message and cause to RuntimeException.
 */
package com.melnodex.child.story.network;

/**
 * 不支持的协议
 */
public class UnknownSchemaException extends RuntimeException {
    public UnknownSchemaException() {
        super();
    }

    public UnknownSchemaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnknownSchemaException(String detailMessage) {
        super(detailMessage);
    }

    public UnknownSchemaException(Throwable throwable) {
        super(throwable);
    }

}
