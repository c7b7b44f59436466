package com.google.blockly.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for mutators. May be used to dynamically change a block's fields, inputs, and
 * connections after it has been created.
 */
public abstract class Mutator {
  /**
   * Interface for a factory that creates new instances of a Mutator subclass.
   *
   * @param <T> The type of {@link Mutator} to be created by this factory.
   */
  public static interface Factory<T extends Mutator> {
    /**
     * Each call should return a separate instance so that mutator state is not shared between
     * blocks.
     */
    public T newMutator();
  }

  /**
   * Called when this mutator is attached to a block. Override to initialize any modifications
   * to the block.
   *
   * @param block The {@link Block} being modified.
   */
  public void onAttached(Block block) {
    // Do nothing.
  }

  /**
   * Updates the state of a {@link Block} given the current state of the user-editable additions or
   * modifications to it.
   *
   * @param block The block whose fields, inputs, and connections should be updated.
   * @param parser The underlying XML parser containing information about the new state of the
   * {@link Mutator}.
   * @throws IOException If there is an invalid modification to the {@link Block}, likely based on
   * invalid state in the stream.
   * @throws XmlPullParserException If the XML is improperly formatted in the stream.
   */
  public abstract void update(Block block, XmlPullParser parser)
      throws IOException, XmlPullParserException;

  /**
   * Writes out the state of the {@link Mutator}. The level of detail is up to the derived class.
   *
   * @param serializer The current {@link XmlSerializer} being used to write out the document.
   * @throws IOException If there is a problem writing out the state of the mutated {@link Block}.
   */
  public abstract void serialize(XmlSerializer serializer) throws IOException;
}
