package com.sp.helper.service;

import com.sp.helper.service.ISPHelperCallback;

interface ISPService {
    void doLogin(int code, ISPHelperCallback callBack);
}
