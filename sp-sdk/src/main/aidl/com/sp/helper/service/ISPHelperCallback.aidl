package com.sp.helper.service;

interface ISPHelperCallback {
}
