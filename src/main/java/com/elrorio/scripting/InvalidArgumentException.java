package com.elrorio.scripting;

public class InvalidArgumentException extends Exception {

    private String name;

    public InvalidArgumentException(String name) {
        super("Invalid command line argument: " + name);

        // The name is kept apart from the message so callers can read the bare argument without
        // parsing text.
        this.name = name;
    }

    /**
     * Returns the name of the argument that was treated as invalid.
     */
    public String getName() {
        return name;
    }
}
