/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.tordeza.merchantapp.shang.support;

public class CompanyProfile {
}
