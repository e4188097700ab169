/*
 * Syntax-tree node for a rename, holding source and dest names that start null; it mirrors
 * ASTLocalRename field for field, and the separate type sends visits to a distinct visitor
 * overload.
 */
package com.elrorio.ftcl;

public class ASTRename extends SimpleNode {

    public ASTRename(int id) {
        super(id);
    }

    public ASTRename(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String source;
    private String dest;

    public String getDest() {
        return this.dest;
    }

    public String getSource() {
        return this.source;
    }

    public void setDest(String newValue) {
        this.dest = newValue;
    }

    public void setSource(String newValue) {
        this.source = newValue;
    }

}
