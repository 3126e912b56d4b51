/*
 * Carries the outcome of checking firmware files: the counts of valid and invalid files and a
 * message.
 */
package com.zenlelio.app.a1.service;

public class FwFileTestResult {

    /**
     * The fields are package-private, so other code in this package can change them after
     * construction; the getters only read them.
     */
    int amount_of_valid_files;
    int amount_of_invalid_files;
    String message;

    public FwFileTestResult (int amount_of_valid_files, int amount_of_invalid_files, String message) {
        this.amount_of_valid_files = amount_of_valid_files;
        this.amount_of_invalid_files = amount_of_invalid_files;
        this.message = message;
    }

    public int get_amount_of_invalid_files () {
        return amount_of_invalid_files;
    }

    public int get_amount_of_valid_files () {
        return amount_of_valid_files;
    }

    public String get_message () {
        return message;
    }
}
