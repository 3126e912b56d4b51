package com.zenlelio.app.a1.utils.AccessRightsTransfer;

// marker
public interface I_ArTransferPhablets extends I_ArTransferMedias
{
}
