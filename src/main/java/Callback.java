/**
 * Single no-argument hook that callers run through invoke, with no result.
 */
public interface Callback {    void invoke();}
