// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// only the callback this project implements.
package com.google.blockly.android.codegen;

/** Code generation of a workspace; the result goes to the callback. */
public class CodeGenerationRequest {
    public interface CodeGeneratorCallback {
        void onFinishCodeGeneration(String generatedCode);
    }
}
