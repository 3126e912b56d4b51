package com.zenlelio.app.a1.utils.AccessRightsTransfer;

// marker
public interface I_ArTransferMfrs extends I_ArTransferMedias
{
}
