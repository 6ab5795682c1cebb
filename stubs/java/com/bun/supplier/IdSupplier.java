// Stand-in for the MSA OAID SDK's IdSupplier: the device ids handed to IIdentifierListener.OnSupport.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
