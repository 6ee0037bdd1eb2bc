package com.pelrara.android.common.logging.masking;

public class AsteriskMasker implements Masker {

    private static AsteriskMasker instance;

    /**
     * The input is ignored; every value is masked with the same asterisks.
     */

    @Override
    public String mask(String ignored) {
        // A rule value found inside this output, such as "*", keeps SimpleReplacer.replace looping
        // forever.
        return "********";
    }

    public static AsteriskMasker getInstance() {
        if (instance == null) {
            instance = new AsteriskMasker();
        }

        return instance;
    }
}
