package com.zenlelio.app.a1.utils.AccessRightsTransfer;

// marker
public interface I_ArTransferCodes extends I_ArTransferMedias
{
}
