/*
 * Syntax-tree node for a local change-directory statement, carrying a single directory string
 * (null until set) and routing visits to the visitor's ASTChangeLocalDirectory overload.
 */
package com.elrorio.ftcl;

public class ASTChangeLocalDirectory extends SimpleNode {

    public ASTChangeLocalDirectory(int id) {
        super(id);
    }

    public ASTChangeLocalDirectory(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String directory;

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String newValue) {
        this.directory = newValue;
    }

}
